/*
 * Declares a one-method function from a T argument to an R result.
 */
package com.ixreto.bo_nauf.ui;

interface ParamToParam<T, R> {

    R exec(T param);
}
