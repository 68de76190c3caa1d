package unnamed;

public final class Notice
{
  public String number;

  public String text;

  /**
   * The argument is ignored; number and text stay null until assigned.
   */
  public Notice(SmsSender sender)
  {
  }
}
