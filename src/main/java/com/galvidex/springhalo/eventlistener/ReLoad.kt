/*
 * Field-less class; an instance carries no data beyond its type.
 */
package com.galvidex.springhalo.eventlistener

class ReLoad
