// Stand-in for base-rvadapter's HeaderAndFooterWrapper (com.zhy.adapter.recyclerview.wrapper); the registry does not serve it.
// The app only names it as the type of an unused field (Homefragment), so it has no members.
package com.zhy.adapter.recyclerview.wrapper;

public class HeaderAndFooterWrapper<T> {
}
