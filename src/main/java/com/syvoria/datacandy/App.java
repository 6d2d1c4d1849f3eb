/*
 * Application subclass with an empty body, adding no behaviour of its own.
 */
package com.syvoria.datacandy;

import android.app.Application;

public class App extends Application {
}
