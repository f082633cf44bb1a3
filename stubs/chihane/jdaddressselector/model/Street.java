// Stand-in for chihane.jdaddressselector.model.Street (JDAddressSelector), which the registry does not serve.
package chihane.jdaddressselector.model;

public class Street {
    public int id;
    public int county_id;
    public String name;
}
