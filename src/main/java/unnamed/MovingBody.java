package unnamed;

public class MovingBody extends Sprite2
{
    public MovingBody(int typeID, Animation a)
    {
        super(typeID, a);
        return;
    }

    public boolean loadSpawnData(byte[] data)
    {
        boolean validData = super.loadSpawnData(data);
        return validData;
    }

    public void updateMovement()
    {
        advanceFrame();

        velX = speedX;
        velY = speedY;

        speedX += accelX;

        if (accelX > 0 && speedX > maxSpeedX)
        {
            speedX = maxSpeedX;
        }

        if (accelX < 0 && speedX < -maxSpeedX)
        {
            speedX  = -maxSpeedX;
        }

        speedY += accelY;

        if (accelY > 0 && speedY > maxSpeedY)
        {
            speedY = maxSpeedY;
        }

        if (accelY < 0 && speedY < -maxSpeedY)
        {
            speedY = -maxSpeedY;
        }

        if (resolveLeftWall())
        {
            dashLeft();
        }

        if (resolveRightWall())
        {
            dashRight();
        }

        if (resolveFloor())
        {
            turnAround();
        }
        else if (findNearbyTarget())
        {
            turnAround();
        }
        else if (resolveCeiling())
        {
            handleSlide();
        }
        else
        {
            standStill();
        }

        posX += velX;
        posY += velY;

        return;
    }

    /*
       Hook for subclasses, checked when
       resolveFloor() is false. The base
       version always returns false.
    */

    public boolean findNearbyTarget()
    {
        return false;
    }

    public void dashLeft()
    {
        return;
    }

    public void dashRight()
    {
        return;
    }

    public void turnAround()
    {
        return;
    }

    public void standStill()
    {
        return;
    }

    public void handleSlide()
    {
        return;
    }

    public boolean onCollideWith(Sprite2 other)
    {
        return false;
    }

    public boolean canBeHitBy(Sprite2 attacker)
    {
        return false;
    }
}
