/*
 * Steps a sprite through one tick of motion. It advances the animation, takes this tick's velocity
 * from the current speed, accelerates and clamps that speed, and runs wall, floor, platform and
 * ceiling checks that call empty hooks for subclasses. Only then does it move the position.
 */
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

        // Velocity comes from speed before this tick's acceleration, so a change in acceleration
        // shows in movement one tick later.
        velX = speedX;
        velY = speedY;

        speedX += accelX;

        // The clamp applies only in the direction of acceleration. With accelX 2 and maxSpeedX 5,
        // speed goes 4 to 6 to 5. With zero acceleration there is no clamp.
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
            onLeftWall();
        }

        if (resolveRightWall())
        {
            onRightWall();
        }

        // The ceiling is checked only when neither floor nor platform hits. startFalling runs on
        // every tick where none of the three hit.
        if (resolveFloor())
        {
            onLand();
        }
        else if (landOnPlatform())
        {
            onLand();
        }
        else if (resolveCeiling())
        {
            onCeiling();
        }
        else
        {
            startFalling();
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

    public boolean landOnPlatform()
    {
        return false;
    }

    public void onLeftWall()
    {
        return;
    }

    public void onRightWall()
    {
        return;
    }

    public void onLand()
    {
        return;
    }

    public void startFalling()
    {
        return;
    }

    public void onCeiling()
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
