// Stand-in for chihane.jdaddressselector.model.County (JDAddressSelector), which the registry does not serve.
package chihane.jdaddressselector.model;

public class County {
    public int id;
    public int city_id;
    public String name;
}
