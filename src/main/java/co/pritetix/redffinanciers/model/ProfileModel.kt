/*
 * Response wrapper whose data object holds one nullable profile.
 */
package co.pritetix.redffinanciers.model

class ProfileModel : ResponseModel() {

    var data: Data? = null
        private set

    class Data {
        var profile: Profile? = null
            private set
    }

}
