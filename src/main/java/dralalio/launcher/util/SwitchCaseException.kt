/*
 * Runtime exception for an unmatched when value; for input 7 its message reads "switch default
 * type error: case 7".
 */
package dralalio.launcher.util

class SwitchCaseException(caseAsInteger: Int) : RuntimeException() {
    private val caseDescription: String = caseAsInteger.toString()

    override val message: String?
        get() = "switch default type error: case $caseDescription"
}
