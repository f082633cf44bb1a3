// Stand-in for chihane.jdaddressselector.model.Province (JDAddressSelector), which the registry does not serve.
package chihane.jdaddressselector.model;

public class Province {
    public int id;
    public String name;
}
