package com.valmelor.sdk

/** The game's receiver of SDK events, registered with EventDispatcher.addReceiver. */
interface EventsReceiver {
    fun onLoginSuccess(userInfo: UserInfo)
    fun onLoginFailure()
    fun onLogout()
    fun onPaySuccess()
    fun onPayFailure(error: String)
    fun onRealnameAuthSuccess(age: Int)
    fun onExitGame()
}
