package unnamed

import androidx.fragment.app.FragmentActivity

object PrivacyPrefs {
    /** Stores the agreement under the splash screen's flag, which revoking consent resets to false. */
    fun setPrivacyAgreed(activity: FragmentActivity, agreed: Boolean) = KvStore.put("app_splash_config", agreed)
}
