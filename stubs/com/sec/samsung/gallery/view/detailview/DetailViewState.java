// Stand-in for the Samsung gallery app's class, which only a Samsung device has.
package com.sec.samsung.gallery.view.detailview;

public class DetailViewState extends com.sec.samsung.gallery.view.ViewState {
}
