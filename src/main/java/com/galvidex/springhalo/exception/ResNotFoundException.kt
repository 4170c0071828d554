/*
 * Parameterless exception; it carries no message or cause, only its type.
 */
package com.galvidex.springhalo.exception

class ResNotFoundException : Exception()
