/*
 * Stateless marker class with no fields; its type alone carries meaning.
 */
package com.galvidex.springhalo.eventlistener

class UploadExpFail
