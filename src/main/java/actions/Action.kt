package actions

import config.MutableOptions

/** An action: its code and the options it carries. */
class Action(val code: Int, val options: MutableOptions)
