// Stand-in for KJFrame's I_BroadcastReg: broadcast registration hooks.
package org.kymjs.kjframe.ui;

public interface I_BroadcastReg {
    void registerBroadcast();

    void unRegisterBroadcast();
}
