/*
 * Callback that takes no argument and returns a value of type R.
 */
package com.ixreto.bo_nauf.ui;

interface VoidToParam<R> {
    R exec();
}
