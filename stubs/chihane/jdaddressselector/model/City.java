// Stand-in for chihane.jdaddressselector.model.City (JDAddressSelector), which the registry does not serve.
package chihane.jdaddressselector.model;

public class City {
    public int id;
    public int province_id;
    public String name;
}
