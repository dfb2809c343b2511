package com.app.weather.module.indicator

typealias SwipeRecyclerView = com.yanzhenjie.recyclerview.SwipeRecyclerView
