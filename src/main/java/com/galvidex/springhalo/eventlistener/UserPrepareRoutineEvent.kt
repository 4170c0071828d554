/*
 * Fieldless class without methods, so only its type tells instances apart.
 */
package com.galvidex.springhalo.eventlistener

class UserPrepareRoutineEvent
