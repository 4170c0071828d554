// Stand-in for SmartRefreshLayout 1.x (not served): its RefreshLayout is the served 2.0.5 one.
package com.scwang.smartrefresh.layout.api

interface RefreshLayout : com.scwang.smart.refresh.layout.api.RefreshLayout
