// Stand-in for q.rorbin.verticaltablayout.widget.QTabView (VerticalTabLayout 1.x), which the registry
// does not serve: one tab showing its title in the selected or normal colour.
package q.rorbin.verticaltablayout.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class QTabView extends TextView {
    private final TabTitle title;

    public QTabView(Context context, TabTitle title) {
        super(context);
        this.title = title;
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setText(title.content);
        setChecked(false);
    }

    /**
     * Here checking only swaps the text colour and a fixed white or light grey background; the
     * library's tab also shows its icon and badge.
     */
    public void setChecked(boolean checked) {
        setSelected(checked);
        setTextColor(checked ? title.colorSelected : title.colorNormal);
        setBackgroundColor(checked ? 0xFFFFFFFF : 0xFFF2F2F2);
    }

    public static class TabIcon {
    }

    public static class TabTitle {
        private String content = "";
        private int colorSelected = 0xFF333333;
        private int colorNormal = 0xFF666666;

        public static class Builder {
            private final TabTitle title = new TabTitle();

            public Builder(Context context) {
            }

            public Builder setContent(String content) {
                title.content = content;
                return this;
            }

            public Builder setTextColor(int colorSelected, int colorNormal) {
                title.colorSelected = colorSelected;
                title.colorNormal = colorNormal;
                return this;
            }

            public TabTitle build() {
                return title;
            }
        }
    }
}
