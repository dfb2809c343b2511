package unnamed

object PhoneValidator {
    /** A mainland mobile number: 11 digits, starting with 1 and a second digit from 3 to 9. */
    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    /**
     * Digits only: a leading +86, spaces or dashes make the number fail.
     */
    fun isValidChinesePhoneNumber(phone: String): Boolean = MOBILE.matches(phone)
}
