package edu.belsavel.bot.tool;

import edu.belsavel.tina.tools.StandInTool;

/**
 * Plain stand-in for the bright object tool, which this build does not contain.
 */
public class BotTool extends StandInTool {

    public BotTool() {
        super("BOT");
    }
}
