package com.ralrevio.support.service;

import android.app.Service;

/**
 * The binder of a local service, which hands bound clients the service itself.
 */
public interface IServiceBinder {

    Service getService();
}
