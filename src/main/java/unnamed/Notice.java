package unnamed;

public final class Notice
{
  public String title;

  public String body;

  /**
   * The argument is ignored; title and body stay null until assigned.
   */
  public Notice(SmsSender paramSmsSender)
  {
  }
}
