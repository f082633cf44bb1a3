// Stand-in for q.rorbin.verticaltablayout.TabAdapter (VerticalTabLayout 1.x), which the registry does not serve.
package q.rorbin.verticaltablayout;

import q.rorbin.verticaltablayout.widget.QTabView;

public interface TabAdapter {
    int getCount();

    int getBadge(int position);

    QTabView.TabIcon getIcon(int position);

    QTabView.TabTitle getTitle(int position);

    int getBackground(int position);
}
