/*
 * Login response holding a token string and the employee as a User.
 */
package co.pritetix.redffinanciers.model

class LoginModel : ResponseModel() {
    val data: Data? = null

    class Data {
        val token: String? = ""
        val employee: User? = null
    }
}
