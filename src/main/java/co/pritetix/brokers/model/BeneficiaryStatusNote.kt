/*
 * Subclasses Branch and adds no members, so it carries exactly Branch's fields.
 */
package co.pritetix.brokers.model

import co.pritetix.redffinanciers.model.Branch

class BeneficiaryStatusNote : Branch()
