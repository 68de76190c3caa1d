package unnamed;

/**
 * Plain holder of one mail's header fields; the getters return fields as stored, with no checks.
 */
public final class MailInfo
{
  public boolean read;

  public int priority;

  public int count;

  public SpriteAnimation body;

  public int flags;

  public int mailId;

  public int stamp;

  public int size;

  public int kind;

  public int variant;

  public SpriteAnimation altSprite;

  public final int getMailId()
  {
    return this.mailId;
  }

  public final boolean isRead()
  {
    return this.read;
  }

  public final int getPriority()
  {
    return this.priority;
  }

  public final int getFlags()
  {
    return this.flags;
  }

  public final int getCount()
  {
    return this.count;
  }

  public final SpriteAnimation getBody()
  {
    return this.body;
  }

  public final int getKind()
  {
    return this.kind;
  }

  public final int getStamp()
  {
    return this.stamp;
  }

  public final int getSize()
  {
    return this.size;
  }
}
