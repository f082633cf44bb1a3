/*
 * Single callback that receives a View when a list's next page should load.
 */
package recyclerview;

import android.view.View;

public interface OnListLoadNextPageListener {
    void onLoadNextPage(View view);
}
