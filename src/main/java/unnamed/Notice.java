package unnamed;

public final class Notice
{
  public String number;

  public String text;

  /**
   * The argument is ignored; title and body stay null until assigned.
   */
  public Notice(SmsSender sender)
  {
  }
}
