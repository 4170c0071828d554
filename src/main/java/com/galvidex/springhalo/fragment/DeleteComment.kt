/*
 * Event carrying a deleted comment's id; the comment dialog lowers its count.
 */
package com.galvidex.springhalo.fragment

class DeleteComment(var id: String) {
}
