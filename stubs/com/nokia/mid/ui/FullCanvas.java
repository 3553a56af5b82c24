/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which is not available
 * from any package registry. It gives only what this game uses: a Canvas
 * that takes the full screen. The game reads key codes as plain ints, so
 * none of Nokia's KEY_* constants are declared here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
