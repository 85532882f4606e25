/*
 * Shared do-nothing callback for parameters that require a () -> Unit.
 */
package pt.wm.timetoquiz

object NoOpCallback : () -> Unit
{
    override fun invoke()
    {

    }
}
