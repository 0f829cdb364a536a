// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.block.data;

/** The growth stage of a crop. */
public class Ageable extends BlockData {

    private final int maximumAge;
    private int age;

    public Ageable(int maximumAge) {
        this.maximumAge = maximumAge;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getMaximumAge() {
        return maximumAge;
    }
}
