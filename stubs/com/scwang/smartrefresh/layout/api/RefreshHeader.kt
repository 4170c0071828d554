// Stand-in for SmartRefreshLayout 1.x (not served): its RefreshHeader is the served 2.0.5 one.
package com.scwang.smartrefresh.layout.api

interface RefreshHeader : com.scwang.smart.refresh.layout.api.RefreshHeader
