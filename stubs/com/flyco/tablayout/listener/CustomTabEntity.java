// Stand-in for com.flyco.tablayout.listener.CustomTabEntity (FlycoTabLayout), which the registry does not serve.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
