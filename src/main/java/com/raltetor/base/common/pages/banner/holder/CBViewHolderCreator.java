/*
 * A factory that ConvenientBanner calls for a fresh holder on every page instantiation.
 */
package com.raltetor.base.common.pages.banner.holder;

public interface CBViewHolderCreator<VH> {
    VH createHolder();
}
