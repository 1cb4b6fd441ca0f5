package com.garvano.usblite.callback;

/**
 * PSensor回调，本相机无PSensor
 */
public interface IPsensorListener {
}
