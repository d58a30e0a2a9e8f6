package co.pritetix.redffinanciers.modules.landing.request

/**
 * Owner of the filter triangle runnables: the request list whose view holds the triangles.
 */
internal class ConfigFilterRecycleAction(val fragment: RequestListFrag)
