/*
 * Wraps a network reply: status code, message, typed payload and tracker text.
 */
package com.galvidex.springhalo.entity

class NetResult<T>(var code:Int, var message:String, var data:T,var tracker:String)
