/*
 * Declares an empty class named Test with no members or behavior.
 */
package co.pritetix.brokers.modules

class Test
