package com.bridetra.platform.single.order;

/**
 * An order kept in the order database: register stores it, unregister writes its status back.
 */
public interface OrderRegistration {

    boolean register();

    boolean unregister();
}
