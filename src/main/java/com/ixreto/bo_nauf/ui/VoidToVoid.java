/*
 * Callback with no argument and no result, used as a retry action.
 */
package com.ixreto.bo_nauf.ui;

interface VoidToVoid {
    void exec();
}
