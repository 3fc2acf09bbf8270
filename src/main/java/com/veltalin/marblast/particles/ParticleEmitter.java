/*
 * Drifting particles live in one flat float array, six slots each. The constructor seeds a mix of
 * inactive and already-scattered particles. Each update call moves active ones by velocity times
 * delta and retires those that rise past the top. Retired ones respawn at random near originY.
 */
package com.veltalin.marblast.particles;

import com.veltalin.marblast.GameUtils;

public class ParticleEmitter
{
    private final int spread;
    private final int originY;
    // Six floats per particle: x, y, velocity x, velocity y, angle, angular speed.
    // An x below -100 marks the particle as inactive.
    private float[] particleData;

    public ParticleEmitter(int particleCount, int spread, int originY)
    {
        this.spread = spread;
        this.originY = originY;
        particleData = new float[particleCount * 6];

        for (int i = 0; i < particleData.length; i += 6)
        {
            int value = GameUtils.nextIntBelow(100);

            if (value < 15)
                particleData[i] = -999;
            else if (value < 90)
            {
                initParticle(particleData, i);
                // Overwrites the respawn x with a narrower range, 0 to spread-1.
                particleData[i] = GameUtils.nextIntBelow(spread);

                // Values 18 to 89 scatter y anywhere below originY+24; values 15 to 17 start
                // inside the spawn band.
                if (value >= 18)
                    particleData[i + 1] = GameUtils.nextIntBelow(originY + 24);
                else
                    particleData[i + 1] = originY + GameUtils.nextIntBelow(24);
            }
        }
    }

    private void initParticle(float[] data, int index)
    {
        // With spread 100 this gives x from -50 to 149.
        data[index] = GameUtils.nextIntBelow(spread * 2) - spread / 2;
        data[index + 1] = originY + GameUtils.nextIntBelow(24);
        data[index + 2] = GameUtils.nextFloat() * 81 - 40;
        // Always -60 to -99, so y shrinks and particles rise.
        data[index + 3] = -(60 + GameUtils.nextIntBelow(40));
        data[index + 4] = (float)(Math.PI * GameUtils.nextFloat());
        data[index + 5] = GameUtils.nextFloat() * 6f;
    }

    public void update(float delta)
    {
        for (int i = 0; i < particleData.length; i += 6)
        {
            if (particleData[i] < -100)
            {
                // One in three chance per update, staggering respawns.
                if (GameUtils.nextIntBelow(3) == 0)
                    initParticle(particleData, i);
            }
            else
            {
                particleData[i] += particleData[i + 2] * delta;
                particleData[i + 1] += particleData[i + 3] * delta;
                // Spin is added per call, not scaled by delta.
                particleData[i + 4] += particleData[i + 5];

                if (particleData[i + 1] < -10)
                {
                    particleData[i] = -999;
                }
            }
        }
    }
}
