image=light.png
count=40
life=1
size=48
speed=60
