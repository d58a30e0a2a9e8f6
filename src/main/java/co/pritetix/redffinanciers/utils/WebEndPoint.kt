/*
 * Defines the fixed strings and numbers used to build requests: relative endpoint paths, request
 * and body keys, sort values, and numeric codes for roles, opportunity and beneficiary statuses,
 * employees and branches. Everything is an immutable value in a companion object, so there is no
 * state and no call order, and callers read WebEndPoint.NAME directly. A numeric code only has
 * meaning within its own group, because several groups reuse the same numbers.
 */
package co.pritetix.redffinanciers.utils

class WebEndPoint {
    /**
     * These are plain val rather than const val, so Java code reaches them through Companion
     * getters and they cannot be used as annotation arguments. Paths must therefore be joined to
     * other values at runtime.
     */
    companion object {
        /**
         * Notification states are 0 for pending and 1 for seen, which is NOTIFICATION_SEEN further
         * down.
         */
        val NOTIFICATION_PENDING = 0

        /* Paths */
        val ID = "%s"
        val LOGIN = "login"
        val PROFILE = "profile"
        val LOGOUT = "logout"
        val OPPORTUNITIES = "opportunities"
        val ASSING_OOP = "opportunities/assign_opportunity"
        val CITIES = "cities"
        val PRODUCT_TYPE_URL = "product_types"
        val SALARYBANK_URL = "salary_banks"
        /**
         * ID is the format placeholder "%s", so this path is a template:
         * String.format(UPDATE_STATUS, 42) gives "opportunities/42/update_status". It must be
         * formatted before use, or the literal "%s" stays in the path.
         */
        val UPDATE_STATUS = "opportunities/" + ID + "/update_status"
        val REJECT_REASONS_URL = "rejection_reasons"
        val ACCEPTED_REASONS_URL = "accepted_reasons"
        val NOTIFICATIONS = "notifications"
        val EMPLOYEE = "employees"
        val OPPOR_ASSIGN_SUB_ADMIN = "opportunities/assign_opportunites"
        val OPPOR_ASSIGN_BRANCHES_SUB_ADMIN = "opportunities/assign_to_branch"
        val FORGOT_PASSWORD= "passwords"
        val REGIONS_URL = "cities/options"
        val BRANCHES = "branches"
        val PUBNUUB_CREDENTIALS = "credentials"
        val RECOMMEDATION_STATUS_NOTE_URL = "recom_status_notes"
        val OPPO_RECOMMEDATION_STATUS_NOTE_URL = "opportunity_recom_status_notes"
        val BENEFICIARY_ATTACHMENT_FILES = "beneficiary_files"
        val SHOW_FILES_NAME = "beneficiaries/show_files_name"
        val DOWNLOAD_FILE = "beneficiaries/download_file"
        val BENEFICIARY_ATTACHMENT_FILES_DOWNLOAD = "beneficiary_files/download"
        val SEND_NOTIFICATION_FOR_MORE_ATTACHMENTS = "send_notification_to_qunats"


        /* Broker Paths */
        val BROKER_PROIFLE = "broker/profile"
        val BROKER_BENEFICIARY = "broker/beneficiaries"
        val BENEFICIARY_NAME = "beneficiary_name"
        val BROKER_BENEFICIARY_STATUS = "beneficiary_status"
        val BROKER_ID = "broker_id"
        val BROKER_EMPLOYEE_URL = "broker/broker_employee"
        val BROKER_BENEFICIARY_URL = "broker/beneficiaries/accept_beneficiary"
        val BROKER_ASSIGN_URL = "broker/beneficiaries/assign_to_broker_employee"
        val BROKER_BENEFIIARY_STATUS_REASON_URL = "/broker/beneficiary_status_reasons"
        val BROKER_BENEFIIARY_REJECT_URL = "broker/beneficiaries/rejected_beneficiary"
        val BROKER_EMPLOYEE_ATTRUBUTES = "employee_attributes"
        val BROKER_EMPLOYEE_ID = "broker_employee_id"
        /**
         * Has the same text as BROKER_BENEFICIARY_STATUS, so either name produces the same key.
         */
        val BROKER_BENEFICIARY_STATUS_KEY = "beneficiary_status"





        /* Request Params */
        val LOCALE = "locale"
        val PAGE = "page"
        val LIMIT = "limit"
        val STATUS = "status"
        val RECOMMENDATION_STATUS = "recommendation_status"
        val CITY = "city_id"
        val PRODUCT_TYPE = "product_type_id"
        val SALARYBANK = "salary_bank_id"
        val EMAIL = "email"
        val PASSWORD = "password"
        val AUTHENTICATION = "authorization"
        val OPP_ID = "opportunity_id"
        val SEARCH = "search"
        val REJECTION_REASON_ID = "rejection_reason_id"
        val ACCEPTED_REASON_ID = "accepted_reasons_id"
        val SALESPERSON_NOTE = "salesperson_note"
        val OTHER_REASON = "other_reason"
        val EMPLOYEE_ID = "employee_id"
        val BRANCH_ID = "branch_id"
        val ROLE = "role"
        val AREA_ID = "area_id"
        val APPROVAL_NOTE = "approval_note"
        val REJECTION_TYPE = "rejection_type"
        val RECOMMENDATION_STATUS_NOTE_ID = "recom_status_note_id"
        val AREIES_REGION_MANAGER_IDS = "area_region_manager_area_ids"
        val N_ID = "nid"
        val FILE_NAME = "file_name"
        val RECIPIENT = "recipient"




        /* sort */
        val DIRECTION = "direction"
        /**
         * These are the values for the DIRECTION key. REMAININGDAYS_SORT and DATE_SORT are the
         * values for the SORT key.
         */
        val SORT_ASC = "asc"
        val SORT_DESC = "desc"
        val SORT = "sort"
        val REMAININGDAYS_SORT = "remaining_date"
        val DATE_SORT = "created_at"



        /* Roles */
        val SALES_PERSON_ROLE = 1
        /**
         * Role IDs are not contiguous (1, 2, 4, 7, 9, 10). Check them by exact match, not by
         * range.
         */
        val SUB_ADMIN_ROLE = 2
        val SALES_MANAGER_ROLE = 4
        val REGION_MANAGER_ROLE = 7
        val BROKER_COORDINTOR = 9
        val BROKER_EMPLOYEE = 10




        /************************* Oppurtinity Status *****************************/
        val BANK_LEAD = 1
        val ASSIGNED_TO_SALES_PARSON = 3
        val ACCEPTED_BY_LENDER = 4 // Ready to Sign
        val REJECTED = 5
        /**
         * Joins REJECTED (5) and REJECTED_BY_BENEFICIARY (9) into one comma-separated string, so a
         * single parameter can carry both rejected states.
         */
        val REJECTED_STRING = "5,9"

        val APPLIED =6
        val SIGNED = 7
        val NOT_ACCEPTED_BY_BANK = 8


        /************************* Beneficiary Status *****************************/
        val ASSIGNED_TO_THE_BRANCH = 2
        val REJECTED_BY_BENEFICIARY = 9
        /**
         * The value 8 is also NOT_ACCEPTED_BY_BANK, so read this code only in a beneficiary-status
         * context.
         */
        val BROKER_LEAD = 8
        /**
         * Has the same value, 9, as REJECTED_BY_BENEFICIARY, so the two cannot be told apart by
         * value.
         */
        val REJECTED_BROKER_BY_BENEFICIARY = 9
        val REJECTED_BY_BROKER = 10
        val ASSIGNED_TO_BROKER_EMPLOYEE = 11




        /************************* Orderng Oppurtinity Status *****************************/
        val NEWTOOLD = 13
        /**
         * Ordering codes run from 12 to 15. OLDTONEW is 12 and NEWTOOLD is 13, so the lower number
         * means ascending by date.
         */
        val OLDTONEW = 12
        val REMAININGDAYS_ASC = 14
        val REMAININGDAYS_DESC = 15





        /*************************Order BeneficiaryStatus *****************************/
        val BENEFICIARY_REGISTERED = 1 //لم يتواصل معه  مبدئياً
        val BENEFICIARY_NOT_VALID_INFORMATION= 2 //البيانات غير صحيحة
        val BENEFICIARY_NO_RECOMMENDATION = 3 //لم يحصل على توصية
        /**
         * This group runs from 1 to 7 and overlaps the opportunity codes. For example, 4 is both
         * this value and ACCEPTED_BY_LENDER.
         */
        val BENEFICIARY_BANK_LEAD = 4 //تم ارسال الموضوع للبنك
        val BENEFICIARY_APPLIED = 5 //مسدد – لم يتم الصرف حتى الان
        val BENEFICIARY_SIGNED = 6 //مسدد – تم الصرف
        val BENEFICIARY_REJECTED = 7 //مرفوض كمستفيد



        //Notification
        val NOTIFICATION_SEEN = 1

        //employees
        val EMPLOYEE_STATUS_PENDING = 1
        val EMPLOYEE_STATUS_ACTIVE = 2
        val EMPLOYEE_STATUS_INACTIVE = 3


        // branch
        val BRANCH_STATUS = "branch_status"

        /**
         * Branch status uses the same 1 = active and 2 = inactive scheme as ACTIVE and INACTIVE
         * below.
         */
        val BRANCH_STATUS_ACTIVE = 1
        val BRANCH_STATUS_INACTIVE = 2



        //status
        val ACTIVE = 1
        val INACTIVE = 2


        //TypePicker
        val FINANCIER = 1
        val BENEFICIARY = 2


        val NAME_AR_KEY = "name_ar"
        val NAME_EN_KEY = "name_en"
        val ADDRESS_KEY = "address"
        val PHONE_KEY = "phone"

        val BANK_ID_KEY = "bank_id"

        /**
         * Has the same text as CITY, so both produce the same "city_id" key.
         */
        val CITY_ID_KEY = "city_id"

        val BRANCH_TYPE_KEY = "branch_type"


        //Branch Type
        val PRIVATE_BRANCH = 1
        val PUBLIC_BRANCH = 2


        // Recipient
        val RECIPIENT_BENEFICIRY = "01"
        /**
         * Recipient codes are strings with a leading zero. Compare them as text, because
         * converting to an integer would turn "01" into 1 and it would no longer equal these
         * values.
         */
        val RECIPIENT_DEVELOPER = "02"

        // product types
        val PROFUCT_TYPE_SEAL_ON_MAP_NO = "3"



    }
}
