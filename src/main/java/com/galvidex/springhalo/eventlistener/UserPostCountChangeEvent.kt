/*
 * Empty class with no data or behavior, distinguished solely by type.
 */
package com.galvidex.springhalo.eventlistener

class UserPostCountChangeEvent // 更新用户发布信息
