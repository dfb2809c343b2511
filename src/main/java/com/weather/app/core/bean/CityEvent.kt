package com.weather.app.core.bean

/** Posted on EventBus: action names what happened, cityId the city it concerns. */
class CityEvent(val cityId: Int, val action: String)
