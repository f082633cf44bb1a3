// Stand-in for chihane.jdaddressselector.AddressSelector (JDAddressSelector), which the registry does not
// serve: a list that walks province -> city -> county -> street through the AddressProvider and reports
// the choice once a level comes back empty or a street is picked.
package chihane.jdaddressselector;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

public class AddressSelector {
    private final LinearLayout view;
    private final TextView title;
    private final ArrayAdapter<String> adapter;
    private List<?> items = new ArrayList<>();
    private AddressProvider addressProvider;
    private OnAddressSelectedListener listener;
    private Province province;
    private City city;
    private County county;

    public AddressSelector(Context context) {
        // Builds one title line over one plain list; the library's selector shows a tab for each
        // level (province, city, county, street) with an indicator and a progress bar, and this
        // stub has none of those.
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding / 2);
        title.setTextColor(0xFF333333);
        title.setText("请选择");
        view.addView(title);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                select(items.get(position));
            }
        });
        view.addView(listView);
    }

    public void setAddressProvider(AddressProvider addressProvider) {
        this.addressProvider = addressProvider;
        province = null;
        addressProvider.provideProvinces(new Receiver<Province>());
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return view;
    }

    private void select(Object item) {
        if (item instanceof Province) {
            province = (Province) item;
            title.setText(province.name);
            addressProvider.provideCitiesWith(province.id, new Receiver<City>());
        } else if (item instanceof City) {
            city = (City) item;
            title.setText(province.name + " " + city.name);
            addressProvider.provideCountiesWith(city.id, new Receiver<County>());
        } else if (item instanceof County) {
            county = (County) item;
            title.setText(province.name + " " + city.name + " " + county.name);
            addressProvider.provideStreetsWith(county.id, new Receiver<Street>());
        } else {
            report((Street) item);
        }
    }

    private void report(Street street) {
        if (listener != null) {
            listener.onAddressSelected(province, city, county, street);
        }
    }

    private class Receiver<T> implements AddressProvider.AddressReceiver<T> {
        @Override
        public void send(List<T> data) {
            if ((data == null || data.isEmpty()) && province != null) {
                report(null);
                return;
            }
            items = data == null ? new ArrayList<T>() : data;
            adapter.clear();
            for (Object item : items) {
                adapter.add(item instanceof Province ? ((Province) item).name : item instanceof City ? ((City) item).name
                        : item instanceof County ? ((County) item).name : ((Street) item).name);
            }
        }
    }
}
