/*
 * Declares a one-method callback that takes a T argument and returns nothing.
 */
package com.ixreto.bo_nauf.ui;

interface ParamToVoid<T> {

    void exec(T param);
}
