package unnamed

typealias EventBus = org.greenrobot.eventbus.EventBus
typealias KoinApplication = org.koin.core.KoinApplication

typealias ZeroArgFunction<R> = () -> R
typealias VoidResult = Unit
typealias ContextCallback<T, R> = (T) -> R
typealias BiPredicate<A, B, R> = (A, B) -> R

typealias SwipeMenu = com.yanzhenjie.recyclerview.SwipeMenu
typealias SwipeMenuItem = com.yanzhenjie.recyclerview.SwipeMenuItem
typealias SwipeMenuBridge = com.yanzhenjie.recyclerview.SwipeMenuBridge
typealias OnItemMoveListener = com.yanzhenjie.recyclerview.touch.OnItemMoveListener
