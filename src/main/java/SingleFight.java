/*
 * Keeps the tally of one warrior against one opponent: wins, draws, losses and two running
 * averages of cycles, one for each side. Each add method first folds one more fight into both
 * averages through average(), then raises a counter. So the fight count used for averaging is the
 * number of fights before the current one. In outcomes that give no cycle count for a side, that
 * side's average takes the fixed 32000. toString and toTableArray present the tally.
 */
import java.io.Serializable;

/*
 * Result of one user's warrior fighting against another warrior, kept small so that
 * only the data needed for display is stored and sent.
 */
public class SingleFight implements Serializable
{
	public String userName;
	public String warriorName;
	public String hashCode;

	public String againstUserName;
	public String againstWarriorName;
	public String againstHashCode;

	public int wins;
	public int losses;
	public int draws;
	public int cyclesToDeath;
	public int reverseCyclesToDeath;
	
	/**
	 * Copies every field, so the copy then counts independently of the source.
	 */
	public SingleFight(SingleFight sFight)
	{
		this.userName = sFight.userName;
		this.warriorName = sFight.warriorName;
		this.hashCode = sFight.hashCode;
		this.againstUserName = sFight.againstUserName;
		this.againstWarriorName = sFight.againstWarriorName;
		this.againstHashCode = sFight.againstHashCode;

		this.wins = sFight.wins;
		this.losses = sFight.losses;
		this.draws = sFight.draws;
		this.cyclesToDeath = sFight.cyclesToDeath;
		this.reverseCyclesToDeath = sFight.reverseCyclesToDeath;
	}
	
	public SingleFight(String userName, String warriorName, String hashCode, String againstUserName, String againstWarriorName, String againstHashCode)
	{
		this.userName = userName;
		this.warriorName = warriorName;
		this.hashCode = hashCode;

		this.againstUserName = againstUserName;
		this.againstWarriorName = againstWarriorName;
		this.againstHashCode = againstHashCode;

		this.wins = 0;
		this.losses = 0;
		this.draws = 0;
		this.cyclesToDeath = 0;
		this.reverseCyclesToDeath = 0;
	}

	public SingleFight(String userName, String warriorName, String hashCode, String againstUserName,
			String againstWarriorName, String againstHashCode, int wins, int losses, int draws, int cyclesToDeath, int reverseCyclesToDeath)
	{
		this(userName, warriorName, hashCode, againstUserName, againstWarriorName, againstHashCode);

		this.wins = wins;
		this.losses = losses;
		this.draws = draws;
		this.cyclesToDeath = cyclesToDeath;
		this.reverseCyclesToDeath = reverseCyclesToDeath;
	}

	public void addWin(int cyclesToDeath)
	{
		// Example: with one fight averaged at 500, a win makes cyclesToDeath (500*1 + 32000) / 2 =
		// 16250, while reverseCyclesToDeath averages in the given cycles.
		this.cyclesToDeath = average(this.cyclesToDeath, 32000);
		this.reverseCyclesToDeath = average(this.reverseCyclesToDeath, cyclesToDeath);
		this.wins++;
	}

	/**
	 * Updates exactly as addLoss does, including raising losses.
	 */
	public void addReverseWin(int cyclesToDeath)
	{
		this.cyclesToDeath = average(this.cyclesToDeath, cyclesToDeath);
		this.reverseCyclesToDeath = average(this.reverseCyclesToDeath, 32000);
		this.losses++;
	}

	public void addDraw()
	{
		this.cyclesToDeath = average(this.cyclesToDeath, 32000);
		this.reverseCyclesToDeath = average(this.reverseCyclesToDeath, 32000);
		this.draws++;
	}

	/**
	 * Identical in effect to addDraw.
	 */
	public void addReverseDraw()
	{
		this.cyclesToDeath = average(this.cyclesToDeath, 32000);
		this.reverseCyclesToDeath = average(this.reverseCyclesToDeath, 32000);
		this.draws++;
	}
	
	public void addLoss(int cyclesToDeath)
	{
		this.cyclesToDeath = average(this.cyclesToDeath, cyclesToDeath);
		this.reverseCyclesToDeath = average(this.reverseCyclesToDeath, 32000);
		this.losses++;
	}

	/**
	 * Updates exactly as addWin does, including raising wins.
	 */
	public void addReverseLoss(int cyclesToDeath)
	{
		this.cyclesToDeath = average(this.cyclesToDeath, 32000);
		this.reverseCyclesToDeath = average(this.reverseCyclesToDeath, cyclesToDeath);
		this.wins++;
	}
	
	/*
	 * Average of the fights counted so far and one more that took the given cycles.
	 */
	private int average(int average, int cycles)
	{
		// Integer division truncates. On the first fight the old average is multiplied by zero, so
		// average(0, 500) gives 500.
		return (average * (wins + losses + draws) + cycles) / (wins + losses + draws + 1);
	}

	public String toString()
	{
		return this.userName + "." + this.warriorName + "("+ this.hashCode + ") " 
				+ "VERSUS " + this.againstUserName + "." + this.againstWarriorName + "(" + this.againstHashCode + "): "
				+ "  (W:" + wins + "/D:" + draws + "/L:" + losses + ") "
				+ "Average cycles to death: " + this.cyclesToDeath;
	}

	public Object[] toTableArray()
	{
		Object[] line = new Object[6];
		// Column 0 is always 0 here, and reverseCyclesToDeath has no column.
		line[0] = new Integer(0);
		line[1] = userName + "@" + warriorName;
		line[2] = new Integer(wins);
		line[3] = new Integer(draws);
		line[4] = new Integer(losses);
		line[5] = new Integer(cyclesToDeath);

		return line;
	}
	
	/**
	 * Uses the same user@warrior form as column 1 of toTableArray, unlike toString, which joins
	 * the two with a dot.
	 */
	public String getWarriorName()
	{
		return this.userName + "@" + this.warriorName;
	}
	
	public int getWins()
	{
		return this.wins;
	}

	public int getDraws()
	{
		return this.draws;
	}

	public int getLosses()
	{
		return this.losses;
	}

	public int getCyclesToDeath()
	{
		return this.cyclesToDeath;
	}
	
	public int getReverseCyclesToDeath()
	{
		return this.reverseCyclesToDeath;
	}
}
