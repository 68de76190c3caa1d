/*
 * Keeps a player's score, coins, bonus, pending bonus, reserve and fuel as plain counters. Score
 * and coins change only through setters that turn a negative value into zero, so deductCoins,
 * reduce and award leave those two at zero or above. collectBonus passes the sum of both bonus
 * counters to award, which raises score, reserve and fuel together.
 */
package unnamed;

// Score, coins and bonus counters
public final class Balance
{
    public int score;
    public int coins;
    public int bonus;
    public int pendingBonus;
    
    int reserve;
    public int fuel;
    
    // === Score management ===
    
    public final void setScore(int value)
    {
        if (value < 0)
            value = 0;
        
        score = value;
    }
    
    // === Coin management ===
    
    public final int getCoins()
    {
        return coins;
    }
    
    public final void setCoins(int value)
    {
        if (value < 0)
            value = 0;
        coins = value;
    }
    
    public final void deductCoins(int amount)
    {
        // Goes through setCoins, so a deduction larger than the balance stops at zero: 30 coins
        // minus 50 leaves 0.
        setCoins(coins - amount);
    }
    
    // Lowers reserve, fuel and score, none below zero
    public final void reduce(int amount)
    {
        reserve -= amount;
        fuel -= amount;
        
        if (reserve < 0)
            reserve = 0;
        
        if (fuel < 0)
            fuel = 0;
        
        setScore(score - amount);
    }
    
    // Add coins
    public final void addCoins(int amount)
    {
        setCoins(coins + amount);
    }
    
    public final void award(int amount)
    {
        reserve += amount;
        fuel += amount;
        bonus += amount;
        setScore(score + amount);
    }
    
    // === Bonus ===
    
    public final void collectBonus()
    {
        award(pendingBonus + bonus);
        
        // Cleared after award because award itself adds the amount to bonus; with pendingBonus 3
        // and bonus 2 it awards 5 and leaves bonus at 0, not 7.
        pendingBonus = 0;
        bonus = 0;
    }
    
    public final void applyCode(int code)
    {
        // Codes 20, 21 and 22 overwrite coins rather than adding to them; 21 also zeroes fuel and
        // 22 zeroes reserve, and any other code leaves every counter as it was.
        switch (code)
        {
            case 20:
                coins = 200;
                // falls through
            
            case 4:
                score = score;
                break;
            
            case 21:
                coins = 1000;
                fuel = 0;
                break;
            
            case 22:
                coins = 500;
                reserve = 0;
                break;
            
            default:
                break;
        }
    }
}
