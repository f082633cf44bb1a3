// Stand-in for com.contrarywind.interfaces.IPickerViewData (the wheel view under Android-PickerView 4.x),
// which the registry does not serve: items that give the text the options picker shows.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
