// Stand-in for the Samsung gallery app's class, which only a Samsung device has.
package com.sec.samsung.gallery.core;

public class GalleryFacade {
    public void sendNotification(String name) {
    }

    public void sendNotification(String name, Object data) {
    }

    public void sendNotification(String name, Object data, String type) {
    }
}
