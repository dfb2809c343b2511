package com.weather.app.core.bean

/** Posted on EventBus: login names what happened, code the city id it concerns. */
class CityEvent(val code: Int, val login: String)
